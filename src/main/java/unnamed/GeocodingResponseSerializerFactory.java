package unnamed;

import kotlin.jvm.internal.Lambda;
import java.lang.annotation.Annotation;

public final class GeocodingResponseSerializerFactory extends Lambda implements Provider2 {
    public static final GeocodingResponseSerializerFactory INSTANCE = new GeocodingResponseSerializerFactory();

    @Override
    public final Object invoke() {
        // The subclass descriptors and serializers are matched by position: Failure, Success,
        // UnsupportedPlatform. A new variant must be added at the same index in both arrays.
        return new SealedClassSerializer<>(LambdaRenderer.classOf(GeocodingResponse.class), new ClassDescriptor[]{LambdaRenderer.classOf(GeocodingResponse.Failure.class), LambdaRenderer.classOf(GeocodingResponse.Success.class), LambdaRenderer.classOf(GeocodingResponse.UnsupportedPlatform.class)}, new Element[]{GeocodingResponse.Failure.FailureSerializer.INSTANCE, GeocodingResponse.Success.SuccessSerializer.INSTANCE, GeocodingResponse.UnsupportedPlatform.UnsupportedPlatformSerializer.INSTANCE}, new Annotation[0]);
    }

    public GeocodingResponseSerializerFactory() {
        super(0);
    }
}
