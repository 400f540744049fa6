package com.ni.eseries.aa.batch
