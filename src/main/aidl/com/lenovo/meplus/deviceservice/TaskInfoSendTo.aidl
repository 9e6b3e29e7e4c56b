package com.lenovo.meplus.deviceservice;

parcelable TaskInfoSendTo;
