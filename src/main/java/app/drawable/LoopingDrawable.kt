package app.drawable

typealias LoopingDrawable = com.bumptech.glide.load.resource.gif.GifDrawable
