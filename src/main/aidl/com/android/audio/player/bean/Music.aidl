package com.android.audio.player.bean;

parcelable Music;
