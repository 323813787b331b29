package com.xd.powersave.optimization.model

/**
 * One entry of the finish screen's list. itemId: 2 phone speed-up, 3 battery saving, 11 cooling.
 */
class KSDFinishBean(var itemId: Int)
