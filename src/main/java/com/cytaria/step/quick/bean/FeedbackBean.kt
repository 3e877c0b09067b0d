/*
 * Holds the fields of one feedback submission; every field is a nullable String except
 * feedbackType.
 */
package com.cytaria.step.quick.bean

class FeedbackBean {
    /**
     * appSource : Android
     * content : 很好用的微信步数
     * feedbackType : 1
     */
    var appSource: String? = null
    var appVersion: String? = null
    var contactInformation: String? = null
    var content: String? = null
    var deviceId: String? = null
    /**
     * Inferred as a non-null Int that starts at 1.
     */
    var feedbackType = 1
}
