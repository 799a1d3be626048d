/*
 * Counts moments as landscape, portrait or neither; for example, 5 moments with 2 landscape and 1
 * portrait give (2, 1, 2).
 */
package com.soltefen.barry.extension

import com.soltefen.barry.model.Moment

fun List<Moment>.orientations(): Triple<Int, Int, Int>
        = count { it.isLandscape() }.let { landscape ->
            count { !it.isLandscape() && it.isPortrait() }.let { portrait ->
                size.let {
                    Triple(landscape, portrait, it - landscape - portrait)
                }
            }
        }
