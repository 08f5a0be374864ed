package helper

typealias AuthError = app.hybrid.BioAuthResult
