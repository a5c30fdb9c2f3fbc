/*
 * Lists the HTTP verbs a NetworkPort request can use.
 */
package io.galdator.crossxsdk.core.ports

enum class HTTPMethod {
    GET, POST, PUT, DELETE, PATCH
}
