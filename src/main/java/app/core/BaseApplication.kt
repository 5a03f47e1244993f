/*
 * Open Application subclass with no added behavior, for application classes to extend.
 */
package app.core

import android.app.Application

open class BaseApplication : Application()
