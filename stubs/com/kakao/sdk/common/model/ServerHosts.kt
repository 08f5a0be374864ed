// Stand-in for the Kakao SDK, which no registry here serves: the server hosts setting.
package com.kakao.sdk.common.model

class ServerHosts
