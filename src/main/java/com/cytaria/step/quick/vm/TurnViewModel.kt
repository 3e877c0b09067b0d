/*
 * Backs a turntable screen with two flows. getTurnDetail loads detail data on the IO dispatcher
 * and publishes it through turnDetail. spin draws an award locally and publishes it through
 * awardLiveData. pickAward reads the award table built in init, whose weights sum to 100 to match
 * its 1..100 draw.
 */
package com.cytaria.step.quick.vm

import androidx.lifecycle.MutableLiveData
import app.repository.TurnRepository
import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.TurnAwardBean
import com.cytaria.step.quick.bean.TurnDetailBean
import com.cytaria.step.quick.bean.base.ResultData
import com.cytaria.step.quick.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class TurnViewModel(val turnRepository: TurnRepository) : BaseViewModel(RemoteDataSource()) {
    val turnDetail = MutableLiveData<TurnDetailBean>()
    fun getTurnDetail(map: Map<String, Any>): Job {
        return launchUI {
            // The repository call runs on the IO dispatcher, and the result comes back to
            // launchUI's coroutine context.
            val data = withContext(Dispatchers.IO) {
                turnRepository.getTurnDetail(map)
            }
            // Only Success updates turnDetail; any other ResultData leaves the previous value as
            // it was.
            when (data) {
                is ResultData.Success -> {
                    // Uses the value setter, which LiveData allows only on the main thread.
                    turnDetail.value = data.data
                }
            }
        }
    }

    private var awards: MutableList<TurnAwardBean> = ArrayList()
    val awardLiveData = MutableLiveData<TurnAwardBean?>()

    init {
        awards.add(
            TurnAwardBean(
                id = 1,
                title = "现金红包",
                v = 5
            )
        )
        awards.add(
            TurnAwardBean(
                id = 2,
                title = "礼物",
                v = 5
            )
        )
        awards.add(
            TurnAwardBean(
                id = 3,
                title = "谢谢参与",
                v = 20
            )
        )
        awards.add(
            TurnAwardBean(
                id = 4,
                title = "金币",
                v = 30
            )
        )
        awards.add(
            TurnAwardBean(
                id = 5,
                title = "元宝",
                v = 40
            )
        )
    }

    fun randomInt(from: Int, to: Int): Int {
        // Rounding Math.random() scaled by (to - from) keeps the result within from..to inclusive.
        // For example, 1 + round(0.5 * 99) gives 51.
        return (from + Math.round(Math.random() * (to - from))).toInt()
    }

    // Each award owns a slice of 1..100 sized by its weight, counted down from 100.
    fun pickAward(): TurnAwardBean? {
        val rnd = randomInt(1, 100).toLong()
        var weightSum = 0
        // The fixed range 0..4 relies on init having added exactly five awards.
        for (i in 0..4) {
            val award = awards[i]
            weightSum += award.v
            val chance = 100 - weightSum
            // With the shown weights, rnd = 80 skips the first two awards and matches id 3, whose
            // slice is 71..90. Every value from 1 to 100 falls in some slice.
            if (!(award.v == 0 || rnd <= chance || rnd > chance + award.v)) {
                return award
            }
        }
        return null
    }

    fun spin() {
        awardLiveData.value = pickAward()
    }
}
