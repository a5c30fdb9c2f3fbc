package io.galdator.crossxsdk.sdk
