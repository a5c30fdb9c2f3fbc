package io.galdator.crossxsdk.core.types

data class SDKEnvironment(
    val oauthServiceUrl: String,
    val apiBaseUrl: String,
    val walletBaseUrl: String,
    val walletV2BaseUrl: String,
) {
    init {
        requireHttps(oauthServiceUrl, "oauthServiceUrl")
        requireHttps(apiBaseUrl, "apiBaseUrl")
        requireHttps(walletBaseUrl, "walletBaseUrl")
        requireHttps(walletV2BaseUrl, "walletV2BaseUrl")
    }

    companion object {
        fun current(): SDKEnvironment =
            SDKEnvironment(
                oauthServiceUrl = "https://oauth.staging.example",
                apiBaseUrl = "https://auth.staging.example",
                walletBaseUrl = "https://wallet-gateway.staging.example",
                walletV2BaseUrl = "https://wallet-server.staging.example/api/v2",
            )

        private fun requireHttps(
            value: String,
            name: String,
        ) {
            require(value.trim().startsWith("https://", ignoreCase = true)) { "$name must use HTTPS: $value" }
        }
    }
}
