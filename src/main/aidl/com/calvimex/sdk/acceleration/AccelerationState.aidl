package com.calvimex.sdk.acceleration;

parcelable AccelerationState;
