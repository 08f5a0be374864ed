package com.valtarel.sdk.common.util;

import androidx.core.content.FileProvider;

/**
 * FileProvider를 그대로 상속한 클래스.
 */
public class ImageFileProvider extends FileProvider { }
