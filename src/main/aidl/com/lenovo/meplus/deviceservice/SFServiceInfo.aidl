package com.lenovo.meplus.deviceservice;

parcelable SFServiceInfo;
