package app.loader

typealias ImageDataSource = com.bumptech.glide.load.DataSource
