/*
 * Guice module that wires the app's service layer, choosing international or US implementations by
 * LocaleUtils.isIntl(). configure() runs one of configureIntl or configureUS, then configureBase
 * for the locale-independent bindings, so each named key is bound once per injector. Both locale
 * paths bind the same @Named ServiceConfig keys and four XPath response handlers. Each handler is
 * installed in its own PrivateModule so that different payload parsers can sit behind one key
 * type. Provider methods use the optional Context for the encryption salt, cookie directory and
 * service token persistor.
 */
package com.fenvetix.app.config;

import android.content.Context;
import android.provider.Settings;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.LocaleUtils;
import com.fenvetix.app.ServiceTokenPersistor;
import com.fenvetix.app.service.Login;
import com.fenvetix.app.service.RegisterMember;
import com.fenvetix.app.service.ServiceConfig;
import com.fenvetix.app.service.intl.IntlResponseHandlerFactory;
import com.fenvetix.app.service.intl.IntlXPathImageUploadClaimParser;
import com.fenvetix.app.service.intl.IntlXPathServiceErrorParser;
import com.fenvetix.app.service.intl.config.AddOrUpdateChildConfig;
import com.fenvetix.app.service.intl.config.ClaimChildProfilePhotoConfig;
import com.fenvetix.app.service.intl.config.GetChildUpdateTsConfig;
import com.fenvetix.app.service.intl.config.GetImageUploadReceiptConfig;
import com.fenvetix.app.service.intl.config.GetMemberProfileConfig;
import com.fenvetix.app.service.intl.config.LoginConfig;
import com.fenvetix.app.service.intl.config.RegisterMemberConfig;
import com.fenvetix.app.service.us.UsResponseHandlerFactory;
import com.fenvetix.app.service.us.UsXPathImageUploadClaimParser;
import com.fenvetix.app.service.us.UsXPathServiceErrorParser;
import com.fenvetix.app.service.us.config.ProductSearchConfig;
import com.fenvetix.app.service.us.config.WebSearchConfig;
import com.fenvetix.app.service.util.FileStreamerCookieStore;
import com.fenvetix.app.service.util.HttpAuthManager;
import com.fenvetix.app.service.util.HttpServiceExecutor;
import com.fenvetix.app.service.util.ImageUploadResponseHandlerFactory;
import com.fenvetix.app.service.util.ProductSearchResponseHandlerFactory;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ResponseParser;
import com.fenvetix.app.service.util.ResponseParserFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.fenvetix.app.service.util.ServiceTokenHttpAuthManager;
import com.fenvetix.app.service.util.WebSearchResponseHandlerFactory;
import com.fenvetix.app.service.util.XPathChildParser;
import com.fenvetix.app.service.util.XPathImageUploadReceiptParser;
import com.fenvetix.app.service.util.XPathMemberParser;
import com.fenvetix.app.service.util.XPathResponseParser;
import com.fenvetix.app.service.util.XPathServiceErrorParser;
import com.fenvetix.app.service.util.XPathServicePayloadParser;
import com.fenvetix.app.utils.CipherFileObjectStreamer;
import com.fenvetix.app.utils.DefaultEncryptor;
import com.fenvetix.app.utils.EncryptSalt;
import com.fenvetix.app.utils.Encryptor;
import com.fenvetix.app.utils.FileObjectStreamer;
import com.google.inject.AbstractModule;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Names;

import java.io.File;
import java.lang.annotation.Annotation;

import org.apache.http.client.CookieStore;

public class AppConfigModule extends AbstractModule {

    /**
     * Null when built with the one-argument constructor. getEncryptionSalt handles that case, but
     * getCookieDir calls a method on it and getServiceTokenPersistor passes it on as is.
     */
    private Context mCtxt;
    private LocaleUtils mLocaleUtils;

    public AppConfigModule(LocaleUtils localeUtils) {
        this(null, localeUtils);
    }

    public AppConfigModule(Context ctxt, LocaleUtils localeUtils) {
        mCtxt = ctxt;
        mLocaleUtils = localeUtils;
    }

    @Override
    protected void configure() {
        // Only one locale path may run: both bind the same @Named ServiceConfig and
        // ResponseHandlerFactory keys, and Guice rejects a key bound twice.
        if(mLocaleUtils.isIntl()) {
            configureIntl();
        } else {
            configureUS();
        }
        configureBase();
    }

    protected void configureBase() {
        bind(ServiceExecutor.class).to(HttpServiceExecutor.class);
        bind(ResponseHandlerFactory.class).annotatedWith(Names.named("UploadImageResponse"))
                .to(ImageUploadResponseHandlerFactory.class);
        bind(FileObjectStreamer.class).to(CipherFileObjectStreamer.class);
        bind(Encryptor.class).to(DefaultEncryptor.class);
        // Singleton scope makes every @Named("ServiceCookieStore") CookieStore injection in one
        // injector share a single FileStreamerCookieStore. The other bindings here are unscoped
        // and yield a new instance per injection unless the implementation class carries its own
        // scope annotation.
        bind(CookieStore.class).annotatedWith(Names.named("ServiceCookieStore")).to(
                FileStreamerCookieStore.class)
                .in(Singleton.class);
        // Untargeted bindings of concrete classes, so Guice checks their dependencies when the
        // injector is created rather than at first use.
        bind(RegisterMember.class);
        bind(Login.class);
    }

    // Uses the device's Android ID as salt, with a fixed fallback when unavailable
    @EncryptSalt
    @Provides
    String getEncryptionSalt() {
        // Unscoped provider: ANDROID_ID is read again for each @EncryptSalt String injection, and
        // the no-context branch and the null-id branch yield an identical value.
        String androidId;
        if(mCtxt == null) {
            androidId = "01234567";
        } else {
            androidId = Settings.Secure.getString(mCtxt.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if(androidId == null) {
                androidId = "01234567";
            }
        }
        return androidId;
    }

    @Provides
    FileStreamerCookieStore.CookieDirProvider getCookieDirProvider() {
        // The directory is resolved each time getCookieDir is called, not when the provider is
        // injected. Context.getDir creates it if absent and keeps it app-private under
        // MODE_PRIVATE, and a null mCtxt makes that call throw NullPointerException.
        return new FileStreamerCookieStore.CookieDirProvider() {
            @Override
            public File getCookieDir() {
                return mCtxt.getDir("__imp_cd_", Context.MODE_PRIVATE);
            }
        };
    }

    protected void installXPathIntlResponseHandler(final Annotation annotation,
                                                   final Class<? extends
                                                           XPathServicePayloadParser> responseParser
    ) {
        install(new PrivateModule() {
            @Override
            protected void configure() {
                bind(ResponseHandlerFactory.class).annotatedWith(annotation).to(
                        IntlResponseHandlerFactory.class);
                bind(XPathServicePayloadParser.class).to(responseParser);
                // Assisted-inject factory: ResponseParserFactory methods return
                // XPathResponseParser instances typed as ResponseParser, and their injected
                // dependencies come from this private module, including the payload parser bound
                // above.
                install(new FactoryModuleBuilder()
                        .implement(
                                ResponseParser.class,
                                XPathResponseParser.class
                        )
                        .build(ResponseParserFactory.class));
                // Without this expose, the annotated factory would be invisible to the rest of the
                // injector. Parent bindings such as XPathServiceErrorParser stay visible inside
                // the private module.
                expose(ResponseHandlerFactory.class).annotatedWith(annotation);
            }
        });
    }

    /**
     * The named configs use the international config classes; the US path binds the same names to
     * its own classes and adds the product search config. Web search is bound the same on both.
     */
    protected void configureIntl() {
        bind(HttpAuthManager.class).to(ServiceTokenHttpAuthManager.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("RegConfig")).to(RegisterMemberConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("LoginConfig")).to(LoginConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("GetMemberProfileConfig"))
                .to(GetMemberProfileConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("ChildUpdateTsConfig"))
                .to(GetChildUpdateTsConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("AddOrUpdateChildConfig"))
                .to(AddOrUpdateChildConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("ClaimChildProfilePhotoConfig"))
                .to(ClaimChildProfilePhotoConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("GetImageUploadReceiptConfig"))
                .to(GetImageUploadReceiptConfig.class);
        // The search screen is open in every locale; web search has one public path for all.
        bind(ServiceConfig.class).annotatedWith(Names.named("WebSearchConfig")).to(
                WebSearchConfig.class);
        bind(ResponseHandlerFactory.class).annotatedWith(Names.named("WebSearchResponse"))
                .to(WebSearchResponseHandlerFactory.class);
        // Bound in the parent module rather than per handler, so all four private handler modules
        // see this one error parser binding.
        bind(XPathServiceErrorParser.class).to(IntlXPathServiceErrorParser.class);

        installXPathIntlResponseHandler(
                Names.named("MemberResponse"),
                XPathMemberParser.class);
        installXPathIntlResponseHandler(
                Names.named("ChildResponse"),
                XPathChildParser.class);
        installXPathIntlResponseHandler(
                Names.named("ImageUploadReceiptResponse"),
                XPathImageUploadReceiptParser.class);
        // Member, child and upload receipt handlers use the same parser classes on both locale
        // paths; only the claim-photo handler gets a locale-specific parser.
        installXPathIntlResponseHandler(
                Names.named("ClaimChildProfilePhotoResponse"),
                IntlXPathImageUploadClaimParser.class);
    }

    /**
     * Mirrors the international setup, adding the product search config and handler that exist
     * only on the US path.
     */
    protected void configureUS() {
        bind(HttpAuthManager.class).to(ServiceTokenHttpAuthManager.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("RegConfig")).to(
                com.fenvetix.app.service.us.config.RegisterMemberConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("LoginConfig")).to(
                com.fenvetix.app.service.us.config.LoginConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("GetMemberProfileConfig")).to(
                com.fenvetix.app.service.us.config.GetMemberProfileConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("ChildUpdateTsConfig")).to(
                com.fenvetix.app.service.us.config.GetChildUpdateTsConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("AddOrUpdateChildConfig")).to(
                com.fenvetix.app.service.us.config.AddOrUpdateChildConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("ClaimChildProfilePhotoConfig")).to(
                com.fenvetix.app.service.us.config.ClaimChildProfilePhotoConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("GetImageUploadReceiptConfig")).to(
                com.fenvetix.app.service.us.config.GetImageUploadReceiptConfig.class);
        // ProductSearchConfig and ProductSearchResponse have no international binding, so anything
        // injecting them under an international LocaleUtils finds no binding to resolve.
        bind(ServiceConfig.class).annotatedWith(Names.named("ProductSearchConfig")).to(
                ProductSearchConfig.class);
        bind(ServiceConfig.class).annotatedWith(Names.named("WebSearchConfig")).to(
                WebSearchConfig.class);
        bind(XPathServiceErrorParser.class).to(UsXPathServiceErrorParser.class);

        bind(ResponseHandlerFactory.class).annotatedWith(Names.named("ProductSearchResponse"))
                .to(ProductSearchResponseHandlerFactory.class);
        bind(ResponseHandlerFactory.class).annotatedWith(Names.named("WebSearchResponse"))
                .to(WebSearchResponseHandlerFactory.class);

        installXPathUSResponseHandler(
                Names.named("MemberResponse"),
                XPathMemberParser.class);
        installXPathUSResponseHandler(
                Names.named("ChildResponse"),
                XPathChildParser.class);
        installXPathUSResponseHandler(
                Names.named("ImageUploadReceiptResponse"),
                XPathImageUploadReceiptParser.class);
        installXPathUSResponseHandler(
                Names.named("ClaimChildProfilePhotoResponse"),
                UsXPathImageUploadClaimParser.class);
    }

    /**
     * Same private-module wiring as installXPathIntlResponseHandler, except that the exposed
     * factory is UsResponseHandlerFactory.
     */
    protected void installXPathUSResponseHandler(final Annotation annotation,
                                                 final Class<? extends
                                                         XPathServicePayloadParser> responseParser
    ) {
        install(new PrivateModule() {
            @Override
            protected void configure() {
                bind(ResponseHandlerFactory.class).annotatedWith(annotation).to(
                        UsResponseHandlerFactory.class);
                bind(XPathServicePayloadParser.class).to(responseParser);
                install(new FactoryModuleBuilder()
                        .implement(
                                ResponseParser.class,
                                XPathResponseParser.class
                        )
                        .build(ResponseParserFactory.class));
                expose(ResponseHandlerFactory.class).annotatedWith(annotation);
            }
        });
    }

    /**
     * Unscoped, so each injection calls BaseDatastore.getInstance with the module's context, which
     * is null if the one-argument constructor was used.
     */
    @Provides
    public ServiceTokenPersistor getServiceTokenPersistor() {
        return BaseDatastore.getInstance(mCtxt);
    }
}
