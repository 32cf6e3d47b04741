package com.veltato.pet.owner.utils.ble

/**
 * Progress of PT11SendCommUtil: scanning for the collar, connecting to it and sending a command.
 */
interface IBleSendCmdCallback {
    fun onStartScan()
    fun onScanSuccess()
    fun onScanStop()
    fun timeout()
    fun onConnectioning()
    fun onConnectionSuccess()
    fun onConnectionFail()
    fun onCmdSendSuccess()
    fun onCmdSendFail()
}
