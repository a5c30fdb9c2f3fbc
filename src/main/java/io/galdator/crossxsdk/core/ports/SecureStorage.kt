/*
 * Names under which parts of the SDK take the byte storage port: all of them are StoragePort.
 */
package io.galdator.crossxsdk.core.ports

typealias SecureStoragePort = StoragePort

typealias SecureStorage = StoragePort

typealias ValueStorage = StoragePort
