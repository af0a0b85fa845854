/*
 * Builds a response through the nested Builder: callers set statusCode, description and request,
 * then build copies only the first two into read-only fields. timeSpent stays writable after
 * building.
 */
package ttp.orbu.sdk

class TTPOrbuResponse private constructor(builder: Builder) {

    companion object Code {
        const val NOT_FOUND = 1
        const val INVALID_DATAFLOW_ID = 2
        const val CONTINUE = 0
    }

    object Messages {
        const val REJECTED = "REJECTED"
        const val EMPTY = ""
        const val INVALID_DATAFLOW_ID = "INVALID DATAFLOWID"
    }

//region -----> vars
    val statusCode = builder.statusCode
    val description = builder.description
    /**
     * Left at 0 by the constructor, so callers have to set it after build.
     */
    var timeSpent = 0L
//endregion


//region -----> override
    override fun toString(): String
    {
        return "TTPOrbuResponse(statusCode=$statusCode, description='$description')"
    }
//endregion


//region -----> builder
    class Builder {
        /**
         * build never reads this, and reading it before request is called throws
         * UninitializedPropertyAccessException.
         */
        lateinit var request: ITTPOrbuRequest<out ITTPOrbuRequestPayload>
        /**
         * Stays -1 unless statusCode is called, so an unset code differs from CONTINUE (0).
         */
        internal var statusCode: Int = -1
        internal var description: String = ""


        fun build(): TTPOrbuResponse
        {
            return TTPOrbuResponse(this)
        }

        fun description(description: String) =
            apply {
                this.description = description
            }

        fun request(request: ITTPOrbuRequest<out ITTPOrbuRequestPayload>) =
            apply {
                this.request = request
            }

        fun statusCode(statusCode: Int) =
            apply {
                this.statusCode = statusCode
            }
    }
//endregion
}
