/*
 * Stops the refresh state of the held RefreshLayout whenever it is run.
 */
package com.cytaria.step.quick.ui.weather

import com.scwang.smart.refresh.layout.api.RefreshLayout

class WeatherRefreshRunnable(val refreshLayout: RefreshLayout) : Runnable {

    override fun run() {
        refreshLayout.finishRefresh()
    }

}
