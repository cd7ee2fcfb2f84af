package com.lanrania.lib_base.entity

/** One anti-cheat rule: code "brand" lists models in value (comma separated); level 1 with status not 0 closes ads. */
data class AntiCheatPriorityEntity(val code: String, val value: String, val level: Int, val status: Int)
