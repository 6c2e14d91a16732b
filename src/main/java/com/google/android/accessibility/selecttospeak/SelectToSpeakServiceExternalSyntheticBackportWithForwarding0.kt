package com.google.android.accessibility.selecttospeak
