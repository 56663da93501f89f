package com.cydara.entity;

/**
 * 图片上传结果
 */
public class UploadPictureResult extends HttpResult {
}
