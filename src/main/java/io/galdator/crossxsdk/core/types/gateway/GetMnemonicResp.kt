package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

/**
 * GetMnemonic Response
 * @description: 获取助记词接口信息
 */
@Serializable
data class GetMnemonicResp(
    val mnemonic: String? = null  // 助记词
)
