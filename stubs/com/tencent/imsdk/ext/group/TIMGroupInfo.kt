// Stands in for Tencent's IM SDK (not served): what a group and the user's place in it say about
// silence.
package com.tencent.imsdk.ext.group

class TIMGroupDetailInfoResult(val groupId: String, val isSilenceAll: Boolean)

class TIMGroupSelfInfo(val silenceSeconds: Long)
