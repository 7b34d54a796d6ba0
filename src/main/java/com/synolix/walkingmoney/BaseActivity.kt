package com.synolix.walkingmoney

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
