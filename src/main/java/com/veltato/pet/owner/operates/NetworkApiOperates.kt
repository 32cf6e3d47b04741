/*
 * Declares the contract for the app's server calls. No method returns a value; each hands its
 * outcome to the ResponseListener passed last, typed with the response class the caller will
 * receive. Most calls take one request object from the entitys.req package, and a few take plain
 * values or nothing. Calls whose listener is typed Any give callers no typed result to read.
 * Several request and response classes are shared between calls, so changing one such class
 * affects every method that uses it.
 */
package com.veltato.pet.owner.operates

import com.fennovel.basesevice.http.response.ResponseListener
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

interface NetworkApiOperates {

    /**
     * Delivers a PetListResp, the same response class as getPetList, getHomePetList and the two
     * register list queries, so all five share one result shape.
     */
    fun getLocationPetList(req: CommReq, listener: ResponseListener<PetListResp>)

    fun getMyRegisterOrg(listener: ResponseListener<RegisterOrgResp>)

    /**
     * Unlike most calls, this one takes the credentials as plain strings rather than a request
     * object, and the outcome arrives as a LoginResp through the listener.
     */
    fun login(
        username: String,
        password: String,
        listener: ResponseListener<LoginResp>
    )

    fun getUserInfo(listener: ResponseListener<UserInfoResp>)

    fun getWeather(weather: WeatherReq, listener: ResponseListener<WeatherResp>)

    fun getPetList(petReq: PetReq, listener: ResponseListener<PetListResp>)

    fun getHomePetList(petReq: PetReq, listener: ResponseListener<PetListResp>)

    fun getMainPet(petReq: PetReq, listener: ResponseListener<MainPetBeanResp>)

    /**
     * The listener is typed Any, so the caller gets no copy of the new main pet back; reading it
     * again needs getMainPet.
     */
    fun setMainPet(petReq: PetReq, listener: ResponseListener<Any>)

    fun getPetDetail(petReq: PetReq, listener: ResponseListener<PetDetailResp>)

    fun getUserDetail(listener: ResponseListener<UserDetailResp>)

    fun getMapPet(listener: ResponseListener<MapPetResp>)

    /**
     * The parameter is named petReq but typed CommReq, not PetReq, and the type is what callers
     * must supply.
     */
    fun getTrackDetail(petReq: CommReq, listener: ResponseListener<TrackDetailResp>)

    fun getFenceList(req: CommReq, listener: ResponseListener<FenceListResp>)

    /**
     * Shares AddFenceReq with editFence, so any change to that class changes what both calls send.
     */
    fun addFence(req: AddFenceReq, listener: ResponseListener<Any>)

    fun editFence(req: AddFenceReq, listener: ResponseListener<Any>)

    fun getFenceDetail(req: CommReq, listener: ResponseListener<FenceDetailResp>)

    fun setFenceEnable(req: CommReq, listener: ResponseListener<Any>)

    fun deleteFence(req: CommReq, listener: ResponseListener<Any>)

    fun modiPassword(req: ModiCommReq, listener: ResponseListener<Any>)

    fun addPet(req: AddPetReq, listener: ResponseListener<Any>)

    fun addTag(req: AddTagReq, listener: ResponseListener<Any>)

    fun getTag(listener: ResponseListener<TagResp>)

    fun deleteTag(req: CommReq, listener: ResponseListener<Any>)

    fun editTag(req: EditTagReq, listener: ResponseListener<Any>)

    fun editUser(req: EditUserReq, listener: ResponseListener<Any>)

    /**
     * Takes a local File and reports a plain String through the listener rather than a response
     * class.
     */
    fun upload(file: File, listener: ResponseListener<String>)

    fun getPetTrack(req: PetTrackReq, listener: ResponseListener<PetTrackResp>)

    fun getPetSpecies(listener: ResponseListener<SpeciesResp>)

    fun getPetBreed(req: BreedReq, listener: ResponseListener<BreedResp>)

    fun saveFindPetInfo(req: FindPetInfoReq, listener: ResponseListener<Any>)

    fun getWaringData(req: CommReq, listener: ResponseListener<WaringResp>)

    /**
     * getUnReadCount and getAllUnReadCount both report an UnReadResp, so one class holds the
     * counts for both queries.
     */
    fun getUnReadCount(listener: ResponseListener<UnReadResp>)

    fun readMsgById(req: MsgReq, listener: ResponseListener<Any>)

    fun readAllMsg(listener: ResponseListener<Any>)

    /**
     * Takes the pet id and device imei as plain values rather than a request object, and the id
     * must be a Long.
     */
    fun unbindPet(id: Long, imei: String, listener: ResponseListener<Any>)

    /**
     * forgetPwd and changePhone both take ForgetPwdReq, so its fields serve two different calls.
     */
    fun forgetPwd(req: ForgetPwdReq, listener: ResponseListener<Any>)

    fun changePhone(req: ForgetPwdReq, listener: ResponseListener<Any>)

    fun sendVerifyCode(req: SendverifyCodeReq, listener: ResponseListener<Any>)

    fun editPet(req: EditPetReq, listener: ResponseListener<Any>)
    /**
     * checkImeiActive and activationDevice share ReqImei, and neither listener carries a typed
     * result.
     */
    fun checkImeiActive(req: ReqImei, listener: ResponseListener<Any>)
    fun activationDevice(req: ReqImei, listener: ResponseListener<Any>)
    fun getWarnDetail(req: WarnDetailReq, listener: ResponseListener<WarnDetailResp>)
    fun getWarnSetting(listener: ResponseListener<WarnSettingResp>)
    fun setWarnSetting(req: WarnSettingReq, listener: ResponseListener<Any>)

    fun getPetSteps(req: PetStepReq, listener: ResponseListener<PetStepResp>)
    fun submitFeedback(req: FeedbackReq, listener: ResponseListener<Any>)

    fun getVaccineList(req: VaccineListReq, listener: ResponseListener<VaccineListResp>)

    fun checkVerifyCode(req: CheckVerifyCodeReq, listener: ResponseListener<Any>)

    /**
     * Registerr keeps this exact spelling, and callers and implementations must match it.
     */
    fun Registerr(req: RegisterReq, listener: ResponseListener<Any>)

    fun bindImei(req: BindImeiReq, listener: ResponseListener<Any>)

    fun getBidRecord(req: CommReq, listener: ResponseListener<BidRecordResp>)
    fun readBidRecord(req: CommReq, listener: ResponseListener<Any>)
    fun readAllBidRecord(listener: ResponseListener<Any>)

    /**
     * The register and register-year list calls both take a CommReq and yield PetListResp, so only
     * the method chosen tells them apart.
     */
    fun getRegisterPetList(
        req: CommReq,
        listener: ResponseListener<PetListResp>
    )

    fun getRegisterYearPetList(
        req: CommReq,
        listener: ResponseListener<PetListResp>
    )

    fun getRegisterOrganizationList(listener: ResponseListener<RegisterOrganizationResp>)

    fun revokeBusiness(req: CommReq, listener: ResponseListener<Any>)

    fun addBusinessBid(req: BusinessBidReq, listener: ResponseListener<Any>)
    fun editBusinessBid(req: BusinessBidReq, listener: ResponseListener<Any>)
    /**
     * Takes WarnDetailReq, the same request class getWarnDetail uses, but yields a
     * BusinessBidYearResp.
     */
    fun getBuinessBidYear(req: WarnDetailReq, listener: ResponseListener<BusinessBidYearResp>)

    fun deviceRepair(req: DeviceRepairReq, listener: ResponseListener<Any>)

    fun getDeviceRepairList(req: CommReq, listener: ResponseListener<DeviceRepairListResp>)
    fun readDeviceRepair(req: CommReq, listener: ResponseListener<Any>)
    fun readAllDeviceRepair(listener: ResponseListener<Any>)

    fun getPlatFormMsgList(req: CommReq, listener: ResponseListener<PlatFormMsgListResp>)
    fun getPlatUnReadCount(listener: ResponseListener<PlatUnRedResp>)
    /**
     * Shares MsgReq with readMsgById, so one request class serves both message kinds.
     */
    fun readPlatMsgById(req: MsgReq, listener: ResponseListener<Any>)

    /**
     * getDeviceRepairUnRead and getApplyUnRead share UnReadSystemResp.
     */
    fun getDeviceRepairUnRead(listener: ResponseListener<UnReadSystemResp>)
    fun getApplyUnRead(listener: ResponseListener<UnReadSystemResp>)

    fun readAllSystemMsg(listener: ResponseListener<Any>)

    fun getAllUnReadCount(listener: ResponseListener<UnReadResp>)

    fun unbindApply(req: UnbindApplyReq, listener: ResponseListener<Any>)
}
