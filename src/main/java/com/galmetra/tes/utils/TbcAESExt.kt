/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding and a fixed key through EncryptUtils,
 * with the ciphertext as a hex string. Empty input gives empty output both ways without calling
 * the cipher.
 */
package com.galmetra.tes.utils

import com.blankj.utilcode.util.EncryptUtils

/**
 * 轩辕作业加密规则
 */
private const val transformation = "AES/ECB/PKCS5Padding"

private val key: ByteArray = "YOUR_AES_KEY_16B".toByteArray()

/**
 * 轩辕作业加密
 */
fun tesEncode(str: String): String = if (str.isEmpty()) "" else EncryptUtils.encryptAES2HexString(str.toByteArray(), key, transformation, null)

/**
 * 轩辕作业解密
 */
fun tesDecode(str: String): String = if (str.isEmpty()) "" else String(EncryptUtils.decryptHexStringAES(str, key, transformation, null))

/**
 * Needed because the extension and the top-level function would both compile to a static
 * tesEncode(String) in the same class.
 */
@JvmName("tesEncodeString")
fun String.tesEncode(): String = tesEncode(this)

@JvmName("tesDecodeString")
fun String.tesDecode(): String = tesDecode(this)
