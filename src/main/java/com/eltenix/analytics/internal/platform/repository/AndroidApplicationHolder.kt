/*
 * Wraps the AndroidApplication that RepositoryProvider exposes as the application repository.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.android.AndroidApplication

internal class AndroidApplicationHolder(val androidApplication: AndroidApplication)
