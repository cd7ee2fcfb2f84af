package com.lanrania.lib_base.entity

/** Free uses of one function point: name is "function<N>". */
data class FreeCountEntity(val name: String, val time: Int)
