/*
 * Subclass of JPush's JCommonService with no overrides of its own.
 */
package com.veltato.pet.owner.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
