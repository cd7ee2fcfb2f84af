package com.lanrania.lib_base.common.event

/** EventBus message: [type] says what happened, [obj] carries its value. */
class Event(val type: Int, val obj: Any? = null)
