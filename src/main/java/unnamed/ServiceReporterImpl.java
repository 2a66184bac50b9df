package unnamed;

import com.yandex.metrica.rtm.client.IServiceReporter;

public final class ServiceReporterImpl implements IServiceReporter {

}
