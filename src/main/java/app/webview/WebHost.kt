package app.webview

// Host of the "AppInterface" bridge; WebInterface casts it to the activity it needs.
interface WebHost
