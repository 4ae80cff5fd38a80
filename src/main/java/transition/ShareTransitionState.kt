package transition

/** Told when a result shown from a list has changed, so the list can refresh. */
interface ShareTransitionState {
    fun onResultUpdated()
}
