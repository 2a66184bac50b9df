/*
 * Builds the SealedClassSerializer for GeocodingResponse. It pairs each of the three variant
 * classes with that variant's serializer by position, under one serial name. GeocodingResponse's
 * static initializer passes INSTANCE to LazyKt.lazy in PUBLICATION mode.
 */
package unnamed;

import kotlinx.serialization.SealedClassSerializer;
import kotlinx.serialization.KSerializer;
import kotlin.reflect.KClass;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import java.lang.annotation.Annotation;

public final class GeocodingResponseSerializerFactory extends Lambda implements Provider2 {
    public static final GeocodingResponseSerializerFactory INSTANCE = new GeocodingResponseSerializerFactory();

    @Override
    public final Object invoke() {
        // The KClass array and the serializer array must keep the same length and order, because
        // the sealed serializer pairs them by index; a new variant needs an entry in both.
        return new SealedClassSerializer<>("com.example.geocoder.google.entities.GoogleGeocodingResponse", Reflection.getOrCreateKotlinClass(GeocodingResponse.class), new KClass[]{Reflection.getOrCreateKotlinClass(GeocodingResponse.Failure.class), Reflection.getOrCreateKotlinClass(GeocodingResponse.Success.class), Reflection.getOrCreateKotlinClass(GeocodingResponse.UnsupportedPlatform.class)}, new KSerializer[]{GeocodingResponse.Failure.FailureSerializer.INSTANCE, GeocodingResponse.Success.SuccessSerializer.INSTANCE, GeocodingResponse.UnsupportedPlatform.UnsupportedPlatformSerializer.INSTANCE}, new Annotation[0]);
    }

    public GeocodingResponseSerializerFactory() {
        // Arity 0 matches invoke taking no arguments.
        super(0);
    }
}
