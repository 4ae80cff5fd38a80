/*
 * Receives the finished ResultData from whatever produced it.
 */
package loading

import com.norridor.scribbleaiartgenerate.model.ResultData

interface ResultCallback {
    fun onResultReceived(resultData: ResultData)
}
