/*
 * A Gson factory that gives an adapter only for Bundle and its subclasses; for other types it
 * returns null, so Gson tries its other factories. The adapter reads one JSON object key by key
 * and picks the Bundle put method from the token type; writing throws.
 */
package utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a flat JSON object into a Bundle: strings, booleans and numbers (int where it fits, else
 * long, else double). Nested values are skipped.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory
{
  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
  {
    if (!Bundle.class.isAssignableFrom(type.getRawType()))
      return null;
    // The cast is needed because create is generic in T while this adapter is typed to Bundle.
    return (TypeAdapter<T>) new TypeAdapter<Bundle>()
    {
      @Override
      public void write(JsonWriter out, Bundle bundle)
      {
        throw new UnsupportedOperationException("Bundles are only read from JSON");
      }

      @Override
      public Bundle read(JsonReader in) throws IOException
      {
        final Bundle bundle = new Bundle();
        in.beginObject();
        while (in.hasNext())
        {
          final String key = in.nextName();
          // Arrays, nested objects and null fall to default and are skipped along with their
          // contents.
          switch (in.peek())
          {
            case STRING:
              bundle.putString(key, in.nextString());
              break;
            case BOOLEAN:
              bundle.putBoolean(key, in.nextBoolean());
              break;
            case NUMBER:
              // The number is read as text so putNumber can choose the type without losing digits.
              putNumber(bundle, key, in.nextString());
              break;
            default:
              in.skipValue();
          }
        }
        in.endObject();
        return bundle;
      }
    };
  }

  private static void putNumber(Bundle bundle, String key, String number)
  {
    try
    {
      final long value = Long.parseLong(number);
      // Example: 5 fits an int and is put as int; 3000000000 changes when cast to int, so it is
      // put as a long.
      if (value == (int) value)
        bundle.putInt(key, (int) value);
      else
        bundle.putLong(key, value);
    }
    catch (NumberFormatException e)
    {
      // Text with a fraction or exponent, such as 1.5, fails parseLong and becomes a double; so
      // does an integer beyond the long range.
      bundle.putDouble(key, Double.parseDouble(number));
    }
  }
}
