package com.synolix.walkingmoney.network

/** The callback of the signed claims; it reads the same envelope as CustomCallback. */
abstract class SignedCallback(url: String) : CustomCallback(url)
