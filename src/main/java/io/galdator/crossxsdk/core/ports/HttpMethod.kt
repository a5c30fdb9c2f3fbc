/*
 * The HTTP verbs of an HttpTransport request: the same enum as NetworkPort's HTTPMethod.
 */
package io.galdator.crossxsdk.core.ports

typealias HttpMethod = HTTPMethod
