package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.Activity
import app.ui.listeners.ActivityLinkHandler
import links.LinkHandler

/** The app's link handler class under its shrunk name (not a library class): opens the link. */
class b_2(activity: Activity, @Suppress("UNUSED_PARAMETER") kind: Int) : LinkHandler by ActivityLinkHandler(activity)
