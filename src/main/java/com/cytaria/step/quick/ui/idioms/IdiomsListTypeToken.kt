/*
 * Gson type token that lets a JSON array be parsed as List<IdiomsBean>.
 */
package com.cytaria.step.quick.ui.idioms

import com.google.gson.reflect.TypeToken
import com.cytaria.step.quick.bean.IdiomsBean

class IdiomsListTypeToken : TypeToken<List<IdiomsBean>>() {
}
