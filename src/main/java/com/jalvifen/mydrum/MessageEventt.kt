/*
 * Carries one nullable string through RxBus, such as the asset path CategoryFragment posts.
 */
package com.jalvifen.mydrum

class MessageEventt {
    var str: String? = null

    constructor(str: String?) {
        this.str = str
    }
}
