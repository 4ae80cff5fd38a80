package app.util

import okio.ByteString.Companion.decodeHex
import okio.Options

/** Byte order marks, in the order BomAwareReader maps them: UTF-8, UTF-16BE/LE, UTF-32BE/LE. */
@JvmField
val UNICODE_BOMS = Options.of(
    "efbbbf".decodeHex(),
    "feff".decodeHex(),
    "fffe".decodeHex(),
    "0000feff".decodeHex(),
    "fffe0000".decodeHex()
)
