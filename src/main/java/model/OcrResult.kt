package model

/** A card read by the OCR screen: its number and validity, sent to the page as JSON. */
class OcrResult(val number: String?, val validity: String?)

class ResultWrapper(val status: String, val result: OcrResult?)
