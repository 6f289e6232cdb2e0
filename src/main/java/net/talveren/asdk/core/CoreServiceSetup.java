/*
 * Registers the core services in a service locator keyed by type, and builds all of them from the
 * one Context given at construction. Gson, the storages, SharedState, the Context itself and
 * ComponentFactory's instance are registered as ready-made objects. CoreService is registered by
 * its class alone, and DefaultAuthFlow and NormalAuthDao are registered as classes under the
 * AuthFlow and AuthDao types.
 */
package net.talveren.asdk.core;

import android.content.Context;

import com.google.gson.Gson;

import net.talveren.asdk.core.auth.AuthDao;
import net.talveren.asdk.core.auth.AuthFlow;
import net.talveren.asdk.core.auth.DefaultAuthFlow;
import net.talveren.asdk.core.auth.NormalAuthDao;
import net.talveren.asdk.core.component.Component;
import net.talveren.asdk.core.component.ComponentFactory;
import net.talveren.asdk.core.locator.ServiceLocatorBase;
import net.talveren.asdk.core.shared.SharedState;
import net.talveren.asdk.core.storage.ApplicationStorage;
import net.talveren.asdk.core.storage.ContextStorage;
import net.talveren.asdk.core.storage.GlobalStorage;

public final class CoreServiceSetup extends ServiceLocatorBase {
   
   /**
    * Held until registerServices runs, and it backs every storage registered there.
    */
   private Context context;
   
   public CoreServiceSetup(Context context) {
      this.context = context;
   }
   
   @Override
   protected final void registerServices() {
      
      this.register(Gson.class, new Gson());
      
      // ServiceLocatorのインスタンスへ必要なserviceを登録する
      // Contextもサービスって考えでいい？
      this.register(Context.class, context); 

      // LocalStorage,ApplicationStorageを生成し、ServiceLocatorのインスタンスへInjectする
      this.register(LocalStorage.class, new LocalStorage(context));
      this.register(ApplicationStorage.class, new ApplicationStorage(context));

      this.register(ContextStorage.class, new ContextStorage(context));

      // Unlike the other storages, GlobalStorage receives the application context instead of the
      // given context.
      this.register(GlobalStorage.class, new GlobalStorage(context.getApplicationContext()));

      this.register(CoreService.class);

      this.register(AuthFlow.class, DefaultAuthFlow.class);

      this.register(AuthDao.class, NormalAuthDao.class);

      this.register(Component.class, ComponentFactory.getInstance());

      this.register(SharedState.class, new SharedState());
   }

}
