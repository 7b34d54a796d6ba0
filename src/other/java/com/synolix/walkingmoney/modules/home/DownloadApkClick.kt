/*
 * Click action that starts HomeFragment's APK download from the task's download URL.
 */
package com.synolix.walkingmoney.modules.home

internal class DownloadApkClick(private val outer: ViewCreatedClickListener, private val task: Task) :() -> Unit{
    override fun invoke() {
       outer.homeFragment.downLoadApk(task.downloadurl)
    }
}
