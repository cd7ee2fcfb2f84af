package com.lanrania.lib_base.entity

/** An item of switchList: the function point "function<N>" and whether a click on it shows an ad (status 1). */
data class SwitchAdEntity(val name: String, val status: Int)
