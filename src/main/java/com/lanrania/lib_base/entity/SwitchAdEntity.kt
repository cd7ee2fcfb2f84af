package com.lanrania.lib_base.entity

/** An item of switchList; no caller reads a field. */
class SwitchAdEntity
