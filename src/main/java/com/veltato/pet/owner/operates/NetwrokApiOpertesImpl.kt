/*
 * Turns each call of the NetworkApiOperates interface into one HTTP request to the server, with
 * the reply handed to the caller's ResponseListener. Every method except upload uses the same
 * chain. It calls OpsRequest.createPost with an address from ServerAddressUtil, then requestValue
 * with the body and responseClass with the type the reply is parsed into. It then calls addHeader
 * with the map from getHeader, and finally execute with the listener and an empty string. The
 * session token, read from MainApplication whenever a header map is built, is the only outside
 * state the methods consult. The companion object keeps one shared instance for callers that use
 * get(). upload instead goes through FileRequest and attaches no header map.
 */
package com.veltato.pet.owner.operates

import android.text.TextUtils

import com.fennovel.basesevice.entitys.LoginReq
import com.fennovel.basesevice.http.request.FileRequest
import com.fennovel.basesevice.http.request.OpsRequest
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.utils.Md5
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.entitys.req.AddFenceReq
import com.veltato.pet.owner.entitys.req.AddPetReq
import com.veltato.pet.owner.entitys.req.AddTagReq
import com.veltato.pet.owner.entitys.req.BindImeiReq
import com.veltato.pet.owner.entitys.req.BreedReq
import com.veltato.pet.owner.entitys.req.BusinessBidReq
import com.veltato.pet.owner.entitys.req.CheckVerifyCodeReq
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.req.DeviceRepairReq
import com.veltato.pet.owner.entitys.req.EditPetReq
import com.veltato.pet.owner.entitys.req.EditTagReq
import com.veltato.pet.owner.entitys.req.EditUserReq
import com.veltato.pet.owner.entitys.req.FeedbackReq
import com.veltato.pet.owner.entitys.req.FindPetInfoReq
import com.veltato.pet.owner.entitys.req.ForgetPwdReq
import com.veltato.pet.owner.entitys.req.ModiCommReq
import com.veltato.pet.owner.entitys.req.MsgReq
import com.veltato.pet.owner.entitys.req.PetReq
import com.veltato.pet.owner.entitys.req.PetStepReq
import com.veltato.pet.owner.entitys.req.PetTrackReq
import com.veltato.pet.owner.entitys.req.RegisterReq
import com.veltato.pet.owner.entitys.req.ReqImei
import com.veltato.pet.owner.entitys.req.SendverifyCodeReq
import com.veltato.pet.owner.entitys.req.UnbindApplyReq
import com.veltato.pet.owner.entitys.req.VaccineListReq
import com.veltato.pet.owner.entitys.req.WarnDetailReq
import com.veltato.pet.owner.entitys.req.WarnSettingReq
import com.veltato.pet.owner.entitys.req.WeatherReq
import com.veltato.pet.owner.entitys.resp.BidRecordResp
import com.veltato.pet.owner.entitys.resp.BreedResp
import com.veltato.pet.owner.entitys.resp.BusinessBidYearResp
import com.veltato.pet.owner.entitys.resp.DeviceRepairListResp
import com.veltato.pet.owner.entitys.resp.FenceDetailResp
import com.veltato.pet.owner.entitys.resp.FenceListResp
import com.veltato.pet.owner.entitys.resp.LoginResp
import com.veltato.pet.owner.entitys.resp.MainPetBeanResp
import com.veltato.pet.owner.entitys.resp.MapPetResp
import com.veltato.pet.owner.entitys.resp.PetDetailResp
import com.veltato.pet.owner.entitys.resp.PetListResp
import com.veltato.pet.owner.entitys.resp.PetStepResp
import com.veltato.pet.owner.entitys.resp.PetTrackResp
import com.veltato.pet.owner.entitys.resp.PlatFormMsgListResp
import com.veltato.pet.owner.entitys.resp.PlatUnRedResp
import com.veltato.pet.owner.entitys.resp.RegisterOrgResp
import com.veltato.pet.owner.entitys.resp.RegisterOrganizationResp
import com.veltato.pet.owner.entitys.resp.SpeciesResp
import com.veltato.pet.owner.entitys.resp.TagResp
import com.veltato.pet.owner.entitys.resp.TrackDetailResp
import com.veltato.pet.owner.entitys.resp.UnReadResp
import com.veltato.pet.owner.entitys.resp.UnReadSystemResp
import com.veltato.pet.owner.entitys.resp.UserDetailResp
import com.veltato.pet.owner.entitys.resp.UserInfoResp
import com.veltato.pet.owner.entitys.resp.VaccineListResp
import com.veltato.pet.owner.entitys.resp.WaringResp
import com.veltato.pet.owner.entitys.resp.WarnDetailResp
import com.veltato.pet.owner.entitys.resp.WarnSettingResp
import com.veltato.pet.owner.entitys.resp.WeatherResp

import java.io.File

/**
 * The class keeps no per-request fields, so on the client side no method relies on another having
 * run first. Whether the server needs an earlier login before it accepts a given call is decided
 * outside this class.
 */
class NetwrokApiOpertesImpl : NetworkApiOperates {
    // Falls back to a fixed token when the user has no session token yet
    private fun getHeader(): Map<String, String> {
        // A new map is built on every call, so each request carries the token as MainApplication
        // holds it at that moment. If the token changes between two requests, the second one sends
        // the new value without this object being recreated.
        val map = mutableMapOf<String,String>()
        // TextUtils.isEmpty is true for both null and a zero-length string, so both cases take the
        // fallback branch. For example, a null token gives {token=YOUR_DEFAULT_TOKEN}, while a
        // token of "abc" gives {token=abc}.
        if (TextUtils.isEmpty(MainApplication.get().token)) {
            map.put("token","YOUR_DEFAULT_TOKEN")
        } else {
            // The !! relies on the isEmpty test above having already excluded null for this
            // branch.
            map.put("token", MainApplication.get().token!!)
        }
        return map
    }

    /**
     * The constructor stays public, so callers may still create their own instances. Because the
     * class holds no state, those behave the same as the shared one returned by get().
     */
    companion object {
        private var instance: NetwrokApiOpertesImpl? = null
        /**
         * Replaces the stored instance, so every later get() returns the object passed in here
         * instead of a lazily created one.
         */
        private fun setInstance(impl: NetwrokApiOpertesImpl) {
            instance = impl
        }

        private fun getInstance(): NetwrokApiOpertesImpl? {
            // The instance is created lazily on the first request rather than when the companion
            // is first loaded.
            if (instance == null) {
                instance = NetwrokApiOpertesImpl()
            }
            return instance
        }

        fun get(): NetwrokApiOpertesImpl {
            // The !! cannot throw here. getInstance assigns a new object whenever the field is
            // null, and setInstance only accepts a non-null value.
            return getInstance()!!
        }
    }

    /**
     * Unlike the other methods, the body is an ad-hoc HashMap rather than a request class. The
     * field names sent are therefore exactly the two keys written below, and renaming a key
     * changes what the server receives.
     */
    override fun unbindPet(id: Long, imei: String, listener: ResponseListener<Any>) {
        val map = HashMap<String, Any>()
        map.put("id", id)
        map.put("imei", imei)
        // This address comes from a function call on ServerAddressUtil and is evaluated each time
        // the method runs, as with the other calls below that use parentheses.
        OpsRequest.createPost(ServerAddressUtil.unbindPet())
            .requestValue(map)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Login still attaches the getHeader map. When MainApplication has no token yet, that map
     * holds the fallback value, not a session token.
     */
    override fun login(
        username: String,
        password: String,
        listener: ResponseListener<LoginResp>
    ) {
        OpsRequest.createPost(ServerAddressUtil.loginUrl)
            .requestValue(LoginReq().apply {
                this.username = username
                // The password field holds Md5.encrypt of the argument, not the argument itself.
                // Callers must pass the password as typed: encoding it first would apply
                // Md5.encrypt twice.
                this.password = Md5.encrypt(password)
            })
            .responseClass(LoginResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Calls that take only a listener send a fresh Any() as the body, so no caller data goes with
     * them. Every such method below follows this pattern, and how an empty Any is written out is
     * up to OpsRequest.
     */
    override fun getMapPet(listener: ResponseListener<MapPetResp>) {
        OpsRequest.createPost(ServerAddressUtil.mapPetUrl)
            .requestValue(Any())
            .responseClass(MapPetResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * getUserInfo and getUserDetail both send an empty body but use different addresses and parse
     * into different response classes.
     */
    override fun getUserInfo(listener: ResponseListener<UserInfoResp>) {
        OpsRequest.createPost(ServerAddressUtil.userInfoUrl)
            .requestValue(Any())
            .responseClass(UserInfoResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The PetReq is passed through unchanged. The same request type drives getPetList,
     * getHomePetList, setMainPet and getPetDetail, which differ only in address and expected
     * response.
     */
    override fun getMainPet(petReq: PetReq, listener: ResponseListener<MainPetBeanResp>) {
        OpsRequest.createPost(ServerAddressUtil.mainPetUrl)
            .requestValue(petReq)
            .responseClass(MainPetBeanResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun getWeather(weather: WeatherReq, listener: ResponseListener<WeatherResp>) {
        OpsRequest.createPost(ServerAddressUtil.weatherUrl)
            .requestValue(weather)
            .responseClass(WeatherResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * PetListResp is also the reply type of getHomePetList, getRegisterPetList,
     * getRegisterYearPetList and getLocationPetList, so one ResponseListener<PetListResp> fits all
     * five calls.
     */
    override fun getPetList(petReq: PetReq, listener: ResponseListener<PetListResp>) {
        OpsRequest.createPost(ServerAddressUtil.petListUrl)
            .requestValue(petReq)
            .responseClass(PetListResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun getHomePetList(petReq: PetReq, listener: ResponseListener<PetListResp>) {
        OpsRequest.createPost(ServerAddressUtil.homePetListUrl)
            .requestValue(petReq)
            .responseClass(PetListResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Write calls like this one name Any::class.java as the response class. Their listener is
     * typed ResponseListener<Any> and gets no domain-specific result type.
     */
    override fun setMainPet(petReq: PetReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.setMainPetUrl)
            .requestValue(petReq)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun getPetDetail(petReq: PetReq, listener: ResponseListener<PetDetailResp>) {
        OpsRequest.createPost(ServerAddressUtil.petDetailUrl)
            .requestValue(petReq)
            .responseClass(PetDetailResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun getUserDetail(listener: ResponseListener<UserDetailResp>) {
        OpsRequest.createPost(ServerAddressUtil.userInfoDetail)
            .requestValue(Any())
            .responseClass(UserDetailResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * CommReq is the shared body for many list, detail, delete and read calls here. Which of its
     * fields an endpoint uses is not checked in this class; the object is forwarded as filled in
     * by the caller.
     */
    override fun getFenceList(req: CommReq, listener: ResponseListener<FenceListResp>) {
        OpsRequest.createPost(ServerAddressUtil.fenceListUrl)
            .requestValue(req)
            .responseClass(FenceListResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Enabling and deleting fences both take a CommReq and differ from getFenceList only in
     * address and in the Any response type.
     */
    override fun setFenceEnable(req: CommReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.fenceEnableUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun deleteFence(req: CommReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.deleteFenceUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * addFence and editFence send the same AddFenceReq type. In this class the address is the only
     * difference between them.
     */
    override fun addFence(req: AddFenceReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.addFenceUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun editFence(req: AddFenceReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.editFenceUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The detail call shares the CommReq body with the other fence calls but parses the reply into
     * FenceDetailResp.
     */
    override fun getFenceDetail(req: CommReq, listener: ResponseListener<FenceDetailResp>) {
        OpsRequest.createPost(ServerAddressUtil.fenceDetailUrl)
            .requestValue(req)
            .responseClass(FenceDetailResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Despite its parameter name, the body here is a CommReq, not a PetReq.
     */
    override fun getTrackDetail(petReq: CommReq, listener: ResponseListener<TrackDetailResp>) {
        OpsRequest.createPost(ServerAddressUtil.trackDetailUrl)
            .requestValue(petReq)
            .responseClass(TrackDetailResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The request is forwarded as given. Unlike login, no Md5.encrypt is applied here, so any
     * encoding of password fields is left to whoever fills the ModiCommReq.
     */
    override fun modiPassword(req: ModiCommReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.modiPasswordUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun addPet(req: AddPetReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.addPetUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * checkImeiActive and activationDevice send the same ReqImei type to two addresses obtained by
     * function calls. Nothing here enforces an order between the two.
     */
    override fun checkImeiActive(req: ReqImei, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.checkImeiActive())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun activationDevice(req: ReqImei, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.activationDevice())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }


    /**
     * The tag calls split their bodies: addTag takes AddTagReq, editTag takes EditTagReq and
     * deleteTag takes the generic CommReq.
     */
    override fun addTag(req: AddTagReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.addTagUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Fetching tags sends no input and parses the reply into TagResp.
     */
    override fun getTag(listener: ResponseListener<TagResp>) {
        OpsRequest.createPost(ServerAddressUtil.tagUrl)
            .requestValue(Any())
            .responseClass(TagResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun deleteTag(req: CommReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.deleteTagUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun editTag(req: EditTagReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.editTagUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * EditUserReq is forwarded without changes; no field is checked or transformed before sending.
     */
    override fun editUser(req: EditUserReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.editUserUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * This call goes through FileRequest instead of OpsRequest. No getHeader map is added, no
     * response class is named, and execute takes only the listener, with the result typed as
     * String.
     */
    override fun upload(file: File, listener: ResponseListener<String>) {
        val request = FileRequest.create(ServerAddressUtil.uploadUrl)
        // One file is attached per request. The File object is handed over as is, with no
        // existence or size check in this method.
        request.addFile(file)
        request.execute(listener)
    }

    /**
     * PetTrackReq goes to a different address and response type than getTrackDetail, which takes a
     * CommReq and returns TrackDetailResp.
     */
    override fun getPetTrack(req: PetTrackReq, listener: ResponseListener<PetTrackResp>) {
        OpsRequest.createPost(ServerAddressUtil.petTrackUrl)
            .requestValue(req)
            .responseClass(PetTrackResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The species list needs no input, while getPetBreed below needs a BreedReq, so the two
     * lookups are separate requests.
     */
    override fun getPetSpecies(listener: ResponseListener<SpeciesResp>) {
        OpsRequest.createPost(ServerAddressUtil.petSpeciesUrl)
            .requestValue(Any())
            .responseClass(SpeciesResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun getPetBreed(req: BreedReq, listener: ResponseListener<BreedResp>) {
        OpsRequest.createPost(ServerAddressUtil.petBreedUrl)
            .requestValue(req)
            .responseClass(BreedResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The saving address is resolved by a function call on ServerAddressUtil at each invocation.
     */
    override fun saveFindPetInfo(req: FindPetInfoReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.saveFindPetUrl())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The warning list uses the generic CommReq body and parses into WaringResp.
     */
    override fun getWaringData(req: CommReq, listener: ResponseListener<WaringResp>) {
        OpsRequest.createPost(ServerAddressUtil.warningUrl)
            .requestValue(req)
            .responseClass(WaringResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * This marks all messages read with an empty body. readAllSystemMsg, readAllBidRecord and
     * readAllDeviceRepair do the same for their own groups at their own addresses.
     */
    override fun readAllMsg(listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.readAllUrl)
            .requestValue(Any())
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * A single message is marked read with a MsgReq. readPlatMsgById sends the same type to the
     * platform message address.
     */
    override fun readMsgById(req: MsgReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.readUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * This is separate from unbindPet. It sends a typed UnbindApplyReq to the address from
     * unbindDeviceUrl(), rather than an id and imei map.
     */
    override fun unbindApply(req: UnbindApplyReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.unbindDeviceUrl())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * getUnReadCount and getAllUnReadCount both parse into UnReadResp and differ only in address.
     */
    override fun getUnReadCount(listener: ResponseListener<UnReadResp>) {
        OpsRequest.createPost(ServerAddressUtil.unReadCountUrl)
            .requestValue(Any())
            .responseClass(UnReadResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * forgetPwd and changePhone share the ForgetPwdReq body type, so the endpoint alone decides
     * which action the server takes.
     */
    override fun forgetPwd(req: ForgetPwdReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.forgetPwdUrl())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun changePhone(req: ForgetPwdReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.changePhoneUrl())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The verification code calls are split: this one sends a SendverifyCodeReq, and
     * checkVerifyCode sends a CheckVerifyCodeReq to its own address.
     */
    override fun sendVerifyCode(req: SendverifyCodeReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.sendverifyCodeUrl())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Pet edits use EditPetReq, and the address comes from a function call on ServerAddressUtil.
     */
    override fun editPet(req: EditPetReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.editPetUrl())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * WarnDetailReq is also the body type for getBuinessBidYear, so the same request class reaches
     * two unrelated endpoints.
     */
    override fun getWarnDetail(req: WarnDetailReq, listener: ResponseListener<WarnDetailResp>) {
        OpsRequest.createPost(ServerAddressUtil.warnDetailUrl)
            .requestValue(req)
            .responseClass(WarnDetailResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Warning settings are read here and written by setWarnSetting. The read parses into
     * WarnSettingResp, and the write sends a WarnSettingReq with an Any response.
     */
    override fun getWarnSetting(listener: ResponseListener<WarnSettingResp>) {
        OpsRequest.createPost(ServerAddressUtil.warnSettingUrl)
            .requestValue(Any())
            .responseClass(WarnSettingResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun setWarnSetting(req: WarnSettingReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.editWarnSettingUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }


    /**
     * Step data uses a PetStepReq body and parses into PetStepResp.
     */
    override fun getPetSteps(req: PetStepReq, listener: ResponseListener<PetStepResp>) {
        OpsRequest.createPost(ServerAddressUtil.petStepsUrl)
            .requestValue(req)
            .responseClass(PetStepResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Feedback is forwarded as given, with an Any response type.
     */
    override fun submitFeedback(req: FeedbackReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.feedbackUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The vaccine list uses a VaccineListReq body and parses into VaccineListResp.
     */
    override fun getVaccineList(req: VaccineListReq, listener: ResponseListener<VaccineListResp>) {
        OpsRequest.createPost(ServerAddressUtil.vaccineListUrl)
            .requestValue(req)
            .responseClass(VaccineListResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Only the address and the body type separate this from sendVerifyCode. Both calls use the Any
     * response type.
     */
    override fun checkVerifyCode(req: CheckVerifyCodeReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.checkVerifyCodeUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * No field of RegisterReq is transformed before sending, unlike the password in login.
     */
    override fun Registerr(req: RegisterReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.registerUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Binding uses a BindImeiReq body, separate from the ReqImei type used by checkImeiActive and
     * activationDevice.
     */
    override fun bindImei(req: BindImeiReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.bindImeiUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The bid record list uses a CommReq body. readBidRecord marks one record read with the same
     * body type, and readAllBidRecord sends an empty body.
     */
    override fun getBidRecord(req: CommReq, listener: ResponseListener<BidRecordResp>) {
        OpsRequest.createPost(ServerAddressUtil.bidRecordUrl)
            .requestValue(req)
            .responseClass(BidRecordResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Both read markers for bid records take their address from function calls on
     * ServerAddressUtil.
     */
    override fun readBidRecord(req: CommReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.readBidRecordUrl())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun readAllBidRecord(listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.readAllBidRecordUrl())
            .requestValue(Any())
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The revoke address comes from a function call, and the CommReq body is forwarded unchanged.
     */
    override fun revokeBusiness(req: CommReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.revokeBusinessUrl())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * getRegisterPetList and getRegisterYearPetList take the same CommReq and return PetListResp.
     * Only the address separates them.
     */
    override fun getRegisterPetList(req: CommReq, listener: ResponseListener<PetListResp>) {
        OpsRequest.createPost(ServerAddressUtil.registerPetUrl)
            .requestValue(req)
            .responseClass(PetListResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun getRegisterYearPetList(req: CommReq, listener: ResponseListener<PetListResp>) {
        OpsRequest.createPost(ServerAddressUtil.registerYearPetUrl)
            .requestValue(req)
            .responseClass(PetListResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The organization list is fetched with an empty body and parsed into
     * RegisterOrganizationResp, which differs from the RegisterOrgResp returned by
     * getMyRegisterOrg.
     */
    override fun getRegisterOrganizationList(listener: ResponseListener<RegisterOrganizationResp>) {
        OpsRequest.createPost(ServerAddressUtil.registerOrganizationUrl)
            .requestValue(Any())
            .responseClass(RegisterOrganizationResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * addBusinessBid and editBusinessBid share BusinessBidReq. In this class only the address
     * tells them apart.
     */
    override fun addBusinessBid(req: BusinessBidReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.addBusinessBidUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun editBusinessBid(req: BusinessBidReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.editBusinessBidUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The body here is a WarnDetailReq, not a business bid request, and the reply parses into
     * BusinessBidYearResp.
     */
    override fun getBuinessBidYear(req: WarnDetailReq, listener: ResponseListener<BusinessBidYearResp>) {
        OpsRequest.createPost(ServerAddressUtil.businessBidYearUrl)
            .requestValue(req)
            .responseClass(BusinessBidYearResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Submitting a repair uses DeviceRepairReq. Listing repairs and marking one read both use
     * CommReq, and readAllDeviceRepair sends an empty body.
     */
    override fun deviceRepair(req: DeviceRepairReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.deviceRepairUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun getDeviceRepairList(req: CommReq, listener: ResponseListener<DeviceRepairListResp>) {
        OpsRequest.createPost(ServerAddressUtil.deviceRepairListUrl)
            .requestValue(req)
            .responseClass(DeviceRepairListResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Both repair read markers resolve their address through a function call on ServerAddressUtil
     * at each invocation.
     */
    override fun readDeviceRepair(req: CommReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.readDeviceRepairUrl())
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun readAllDeviceRepair(listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.readAllDeviceRepairUrl())
            .requestValue(Any())
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * Platform messages have their own list, count and read addresses, apart from the general
     * message calls above.
     */
    override fun getPlatFormMsgList(req: CommReq, listener: ResponseListener<PlatFormMsgListResp>) {
        OpsRequest.createPost(ServerAddressUtil.platFormMsgUrl)
            .requestValue(req)
            .responseClass(PlatFormMsgListResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun getPlatUnReadCount(listener: ResponseListener<PlatUnRedResp>) {
        OpsRequest.createPost(ServerAddressUtil.platformMsgCountUrl)
            .requestValue(Any())
            .responseClass(PlatUnRedResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun readPlatMsgById(req: MsgReq, listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.platformMsgReadUrl)
            .requestValue(req)
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * getDeviceRepairUnRead and getApplyUnRead both parse into UnReadSystemResp, so one listener
     * type serves both counts.
     */
    override fun getDeviceRepairUnRead(listener: ResponseListener<UnReadSystemResp>) {
        OpsRequest.createPost(ServerAddressUtil.deviceRepairUnReadUrl)
            .requestValue(Any())
            .responseClass(UnReadSystemResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun getApplyUnRead(listener: ResponseListener<UnReadSystemResp>) {
        OpsRequest.createPost(ServerAddressUtil.applyUnReadUrl)
            .requestValue(Any())
            .responseClass(UnReadSystemResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    override fun readAllSystemMsg(listener: ResponseListener<Any>) {
        OpsRequest.createPost(ServerAddressUtil.systemReadAllUrl)
            .requestValue(Any())
            .responseClass(Any::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * This count shares UnReadResp with getUnReadCount but uses its own address.
     */
    override fun getAllUnReadCount(listener: ResponseListener<UnReadResp>) {
        OpsRequest.createPost(ServerAddressUtil.allUnReadCountUrl)
            .requestValue(Any())
            .responseClass(UnReadResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The registering organization for the current user is fetched with an empty body. The user is
     * identified only through the token header that getHeader adds.
     */
    override fun getMyRegisterOrg(listener: ResponseListener<RegisterOrgResp>) {
        OpsRequest.createPost(ServerAddressUtil.myRegisterOrgUrl)
            .requestValue(Any())
            .responseClass(RegisterOrgResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

    /**
     * The location pet list follows the same CommReq-to-PetListResp pattern as the other pet list
     * calls.
     */
    override fun getLocationPetList(req: CommReq, listener: ResponseListener<PetListResp>) {
        OpsRequest.createPost(ServerAddressUtil.locationPetListUrl)
            .requestValue(req)
            .responseClass(PetListResp::class.java)
            .addHeader(getHeader())
            .execute(listener, "")
    }

}
