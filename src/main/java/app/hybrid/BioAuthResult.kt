package app.hybrid

// Result of a biometric check or prompt; message is shown to the user.
enum class BioAuthResult(val message: String) {
    SUCCESS("인증에 성공했습니다."),
    ERROR_LOCK("인증 시도 횟수를 초과했습니다. 잠시 후 다시 시도해 주세요."),
    ERROR_NOT_ENROLLED("등록된 생체 정보가 없습니다. 기기 설정에서 등록해 주세요."),
    ERROR_USER_CANCEL("인증이 취소되었습니다."),
    ERROR_OTHER("인증 도중 오류가 발생했습니다."),
}
