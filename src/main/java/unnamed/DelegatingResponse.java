package unnamed;

public final class DelegatingResponse extends l30 {
   public final f10 call;
   public final da connection;
   public final l30 delegate;
   public final ki timeout;

   public DelegatingResponse(f10 call, da connection, l30 delegate) {
      this.call = call;
      this.connection = connection;
      this.delegate = delegate;
      this.timeout = delegate.c();
   }

   @Override
   public final o00 a() {
      return this.delegate.a();
   }

   @Override
   public final f10 b() {
      return this.call;
   }

   @Override
   public final ki c() {
      return this.timeout;
   }

   @Override
   public final da d() {
      return this.connection;
   }

   @Override
   public final ky e() {
      return this.delegate.e();
   }

   @Override
   public final ky f() {
      return this.delegate.f();
   }

   @Override
   public final x30 g() {
      return this.delegate.g();
   }

   @Override
   public final v20 h() {
      return this.delegate.h();
   }
}
