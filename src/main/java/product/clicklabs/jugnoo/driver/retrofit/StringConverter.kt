/*
 * Converts Retrofit response bodies to text. fromBody reads the body stream line by line into a
 * String, whatever type was requested. The converter only reads: toBody produces nothing, so it
 * cannot build request bodies.
 */
package product.clicklabs.jugnoo.driver.retrofit

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Type
import retrofit.converter.ConversionException
import retrofit.converter.Converter
import retrofit.mime.TypedInput
import retrofit.mime.TypedOutput

class StringConverter : Converter {

    companion object {
        fun fromStream(`in`: InputStream): String {
            // InputStreamReader without a charset decodes with the platform default charset, not
            // the charset in the response's MIME type.
            val reader = BufferedReader(InputStreamReader(`in`))
            val stringBuilder = StringBuilder()

            // The separator is added after every line, the last one included. With a "\n"
            // separator, "a\r\nb" becomes "a\nb\n". An empty stream gives "".
            val separator = System.getProperty("line.separator")

            for (line in reader.lineSequence()) {
                stringBuilder.append(line).append(separator)
            }

            return stringBuilder.toString()
        }
    }


    /**
     * The type argument is ignored, and the result is always a String.
     */
    @Throws(ConversionException::class)
    override fun fromBody(typedInput: TypedInput, type: Type): Any? {
        // the response body is returned as plain text

        try {
            return fromStream(typedInput.`in`())
        } catch (e: IOException) {

            // A read failure reaches the caller as a conversion error.
            throw ConversionException(e)
        }
    }

    /**
     * Returning null means this converter offers no request body serialization.
     */
    override fun toBody(o: Any): TypedOutput? {
        return null
    }

}
