/*
 * Holds a user's reward and balance figures as nullable fields and makes them Parcelable so they
 * can pass between Android components. The parcel constructor reads fields back in the order
 * writeToParcel writes them, and CREATOR routes unparceling through it.
 */
package com.cytaria.step.quick.bean

import android.os.Parcel
import android.os.Parcelable

class NewUserBean() : Parcelable {
    var awardCoin: Int? = 0
    var vipLevel: String? = null
    var awardIngots: Int? = 0
    var ingot: Int? = 0
    var cash: String? = null
    var coin: Int? = 0
    var coinRMB: String? = null
    var ingotRMB:String? =null
    var redPacketType: Int? = 0
    var nick: String? = null
    var pic: String? = null
    var time: String? = null
    var awardCash: String? = null
    //进度
    var progress: Int? = 0
    var cashWithdraw: String? = null

    /**
     * Reads must follow writeToParcel's order field for field; swapping two lines, or adding a
     * field on only one side, shifts every later value. Ints use readValue so that a null written
     * by writeValue comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        awardCoin = parcel.readValue(Int::class.java.classLoader) as? Int
        vipLevel = parcel.readString()
        awardIngots = parcel.readValue(Int::class.java.classLoader) as? Int
        ingot = parcel.readValue(Int::class.java.classLoader) as? Int
        cash = parcel.readString()
        coin = parcel.readValue(Int::class.java.classLoader) as? Int
        coinRMB = parcel.readString()
        ingotRMB = parcel.readString()
        redPacketType = parcel.readValue(Int::class.java.classLoader) as? Int
        nick = parcel.readString()
        pic = parcel.readString()
        time = parcel.readString()
        awardCash = parcel.readString()
        progress = parcel.readValue(Int::class.java.classLoader) as? Int
        cashWithdraw = parcel.readString()
    }

    /**
     * Int fields use writeValue, which records a type tag and so keeps null, unlike writeInt;
     * strings use writeString, which also accepts null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(awardCoin)
        parcel.writeString(vipLevel)
        parcel.writeValue(awardIngots)
        parcel.writeValue(ingot)
        parcel.writeString(cash)
        parcel.writeValue(coin)
        parcel.writeString(coinRMB)
        parcel.writeString(ingotRMB)
        parcel.writeValue(redPacketType)
        parcel.writeString(nick)
        parcel.writeString(pic)
        parcel.writeString(time)
        parcel.writeString(awardCash)
        parcel.writeValue(progress)
        parcel.writeString(cashWithdraw)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it; newArray returns an all-null array of
     * the requested size.
     */
    companion object CREATOR : Parcelable.Creator<NewUserBean> {
        override fun createFromParcel(parcel: Parcel): NewUserBean {
            return NewUserBean(parcel)
        }

        override fun newArray(size: Int): Array<NewUserBean?> {
            return arrayOfNulls(size)
        }
    }


}
