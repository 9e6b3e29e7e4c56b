package com.lenovo.meplus.deviceservice;

parcelable SFDeviceInfo;
