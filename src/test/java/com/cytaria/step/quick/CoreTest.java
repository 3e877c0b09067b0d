/*
 * Checks that the Application Robolectric builds is MApplication and that its Koin graph resolves
 * every listed view model. It also checks that the RemoteDataSource taken from that graph talks to
 * the StubServer. A plain user request comes back as ResultData.Success holding a UserBean, while
 * an award request with a wrong sign comes back as ResultData.Error wrapping an IOException.
 */
package com.cytaria.step.quick;

import com.cytaria.step.quick.app.MApplication;
import com.cytaria.step.quick.bean.UserBean;
import com.cytaria.step.quick.bean.base.ResultData;
import com.cytaria.step.quick.vm.*;

import org.junit.Test;
import org.koin.core.Koin;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.quick.core.net.repository.datasource.RemoteDataSource;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static kotlin.jvm.JvmClassMappingKt.getKotlinClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Application starts with its Koin modules and the data layer reaches the server. */
public class CoreTest extends AppTestBase {
    /**
     * Every view model the test expects Koin to provide; one left out of this array is not
     * checked.
     */
    private static final Class<?>[] VIEW_MODELS = {FeedbackViewModel.class, MainViewModel.class,
            HourCoinViewModel.class, SplashViewModel.class, UserViewModel.class, WithdrawConfigViewModel.class,
            HomeViewModel.class, TurnViewModel.class, OfficialAwardViewModel.class, FamilyViewModel.class,
            IdiomsViewModel.class, QuestionViewModel.class};

    @Test
    public void koinHandsOutEveryViewModel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MApplication);
        // This works only once the Application has started Koin; the base class stops Koin after
        // each test, so each test resolves from the graph its own Application started.
        Koin koin = KoinContextHandler.INSTANCE.get();
        for (Class<?> type : VIEW_MODELS) {
            // The class name is the failure message, so a missing definition names its view model;
            // the qualifier and parameters are null.
            assertNotNull(type.getName(), koin.get(getKotlinClass(type), null, null));
        }
    }

    @Test
    public void repositoryCallsParseSuccessAndError() throws Exception {
        RemoteDataSource source = KoinContextHandler.INSTANCE.get().get(getKotlinClass(RemoteDataSource.class), null, null);
        // Called from Java, a suspend function takes the Continuation as its last argument, so
        // runBlocking's continuation is passed straight through.
        ResultData<?> user = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> source.getUser(c));
        assertTrue(user.toString(), user instanceof ResultData.Success);
        assertTrue(((ResultData.Success<?>) user).getData() instanceof UserBean);

        // The sign does not match the other fields, so the call must end in an error rather than a
        // reward.
        Map<String, Object> badSign = new HashMap<>();
        badSign.put("redPacketType", 1);
        badSign.put("ecpm", "1");
        badSign.put("orderNo", "x");
        badSign.put("sign", "wrong");
        ResultData<?> award = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> source.getAward(badSign, c));
        assertTrue(award instanceof ResultData.Error);
        // Compares exact classes, so a subclass of IOException fails the test.
        assertEquals(java.io.IOException.class, ((ResultData.Error) award).getException().getClass());
    }
}
