// Stand-in for Mojang's authlib profile property.
package com.mojang.authlib.properties

data class Property(val name: String, val value: String)
